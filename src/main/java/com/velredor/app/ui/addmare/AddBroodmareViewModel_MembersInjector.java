/*
 * Injects a HorseApi into an AddBroodmareViewModel by writing its horseApi field directly.
 * injectMembers pulls the value from the provider and then delegates to the static setter, which
 * can also be called with an explicit instance.
 */
package com.velredor.app.ui.addmare;

import com.velredor.app.network.HorseApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddBroodmareViewModel_MembersInjector implements MembersInjector<AddBroodmareViewModel> {
  private final Provider<HorseApi> horseApiProvider;

  public AddBroodmareViewModel_MembersInjector(Provider<HorseApi> horseApiProvider) {
    this.horseApiProvider = horseApiProvider;
  }

  public static MembersInjector<AddBroodmareViewModel> create(Provider<HorseApi> horseApiProvider) {
    return new AddBroodmareViewModel_MembersInjector(horseApiProvider);
  }

  @Override
  public void injectMembers(AddBroodmareViewModel instance) {
    injectHorseApi(instance, horseApiProvider.get());
  }

  public static void injectHorseApi(AddBroodmareViewModel instance, HorseApi horseApi) {
    // A direct field write means horseApi must be visible to this package, so making it private
    // breaks this line.
    instance.horseApi = horseApi;
  }
}

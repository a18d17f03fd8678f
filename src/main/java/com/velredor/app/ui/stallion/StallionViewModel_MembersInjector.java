/*
 * Sets the horseApi field of an existing StallionViewModel through Dagger's MembersInjector
 * contract, using a HorseApi provider held since construction.
 */
package com.velredor.app.ui.stallion;

import com.velredor.app.network.HorseApi;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class StallionViewModel_MembersInjector implements MembersInjector<StallionViewModel> {
  private final Provider<HorseApi> horseApiProvider;

  public StallionViewModel_MembersInjector(Provider<HorseApi> horseApiProvider) {
    this.horseApiProvider = horseApiProvider;
  }

  public static MembersInjector<StallionViewModel> create(Provider<HorseApi> horseApiProvider) {
    return new StallionViewModel_MembersInjector(horseApiProvider);
  }

  @Override
  public void injectMembers(StallionViewModel instance) {
    // Calls get() on every injection, so whether instances are shared depends on the provider's
    // scope.
    injectHorseApi(instance, horseApiProvider.get());
  }

  public static void injectHorseApi(StallionViewModel instance, HorseApi horseApi) {
    // A direct field write, so horseApi cannot be private.
    instance.horseApi = horseApi;
  }
}

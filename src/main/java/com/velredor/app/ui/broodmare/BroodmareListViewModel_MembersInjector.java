/*
 * Sets the horseApi dependency on a BroodmareListViewModel after the instance exists, rather than
 * through its constructor. injectMembers resolves the API and hands it to injectHorseApi, the
 * single place the field is written.
 */
package com.velredor.app.ui.broodmare;

import com.velredor.app.network.HorseApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BroodmareListViewModel_MembersInjector implements MembersInjector<BroodmareListViewModel> {
  private final Provider<HorseApi> horseApiProvider;

  public BroodmareListViewModel_MembersInjector(Provider<HorseApi> horseApiProvider) {
    this.horseApiProvider = horseApiProvider;
  }

  public static MembersInjector<BroodmareListViewModel> create(
      Provider<HorseApi> horseApiProvider) {
    return new BroodmareListViewModel_MembersInjector(horseApiProvider);
  }

  @Override
  public void injectMembers(BroodmareListViewModel instance) {
    injectHorseApi(instance, horseApiProvider.get());
  }

  public static void injectHorseApi(BroodmareListViewModel instance, HorseApi horseApi) {
    // Overwrites any value already in the field, and the field must not be private or final for
    // this assignment to compile.
    instance.horseApi = horseApi;
  }
}

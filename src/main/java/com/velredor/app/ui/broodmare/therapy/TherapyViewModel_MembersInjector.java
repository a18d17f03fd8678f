/*
 * Provides field injection of HorseApi for TherapyViewModel. The injector is built from a
 * provider, and every injectMembers call looks up a HorseApi and stores it on the given view
 * model.
 */
package com.velredor.app.ui.broodmare.therapy;

import com.velredor.app.network.HorseApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TherapyViewModel_MembersInjector implements MembersInjector<TherapyViewModel> {
  private final Provider<HorseApi> horseApiProvider;

  public TherapyViewModel_MembersInjector(Provider<HorseApi> horseApiProvider) {
    this.horseApiProvider = horseApiProvider;
  }

  public static MembersInjector<TherapyViewModel> create(Provider<HorseApi> horseApiProvider) {
    return new TherapyViewModel_MembersInjector(horseApiProvider);
  }

  @Override
  public void injectMembers(TherapyViewModel instance) {
    // The provider lookup happens here, not in the constructor, so any failure while producing the
    // HorseApi surfaces at injection time rather than when the injector is built.
    injectHorseApi(instance, horseApiProvider.get());
  }

  public static void injectHorseApi(TherapyViewModel instance, HorseApi horseApi) {
    instance.horseApi = horseApi;
  }
}

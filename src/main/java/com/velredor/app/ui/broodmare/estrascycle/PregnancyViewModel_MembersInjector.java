/*
 * Assigns a HorseApi to PregnancyViewModel's horseApi field. create and the constructor are
 * equivalent ways to build the injector, and injectMembers fetches from the provider before
 * calling injectHorseApi.
 */
package com.velredor.app.ui.broodmare.estrascycle;

import com.velredor.app.network.HorseApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PregnancyViewModel_MembersInjector implements MembersInjector<PregnancyViewModel> {
  private final Provider<HorseApi> horseApiProvider;

  public PregnancyViewModel_MembersInjector(Provider<HorseApi> horseApiProvider) {
    this.horseApiProvider = horseApiProvider;
  }

  public static MembersInjector<PregnancyViewModel> create(Provider<HorseApi> horseApiProvider) {
    return new PregnancyViewModel_MembersInjector(horseApiProvider);
  }

  @Override
  public void injectMembers(PregnancyViewModel instance) {
    injectHorseApi(instance, horseApiProvider.get());
  }

  public static void injectHorseApi(PregnancyViewModel instance, HorseApi horseApi) {
    // Package-level access to the field is what lets this class set it without a setter method.
    instance.horseApi = horseApi;
  }
}

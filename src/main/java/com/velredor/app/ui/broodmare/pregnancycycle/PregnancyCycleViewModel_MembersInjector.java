/*
 * Completes a PregnancyCycleViewModel by writing a HorseApi into its horseApi field after
 * construction. The injector keeps just the provider, and injectMembers resolves it and routes the
 * value through injectHorseApi, which other code can also call directly with any HorseApi.
 */
package com.velredor.app.ui.broodmare.pregnancycycle;

import com.velredor.app.network.HorseApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PregnancyCycleViewModel_MembersInjector implements MembersInjector<PregnancyCycleViewModel> {
  private final Provider<HorseApi> horseApiProvider;

  public PregnancyCycleViewModel_MembersInjector(Provider<HorseApi> horseApiProvider) {
    this.horseApiProvider = horseApiProvider;
  }

  public static MembersInjector<PregnancyCycleViewModel> create(
      Provider<HorseApi> horseApiProvider) {
    return new PregnancyCycleViewModel_MembersInjector(horseApiProvider);
  }

  @Override
  public void injectMembers(PregnancyCycleViewModel instance) {
    injectHorseApi(instance, horseApiProvider.get());
  }

  public static void injectHorseApi(PregnancyCycleViewModel instance, HorseApi horseApi) {
    // The field must stay non-private and non-final within this package, or this assignment fails
    // to compile.
    instance.horseApi = horseApi;
  }
}

/*
 * Performs member injection of HorseApi into PrVisitViewModel. The provider is the only state
 * held, and it is read each time an instance is injected.
 */
package com.velredor.app.ui.broodmare.pregnancycycle;

import com.velredor.app.network.HorseApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PrVisitViewModel_MembersInjector implements MembersInjector<PrVisitViewModel> {
  private final Provider<HorseApi> horseApiProvider;

  public PrVisitViewModel_MembersInjector(Provider<HorseApi> horseApiProvider) {
    this.horseApiProvider = horseApiProvider;
  }

  public static MembersInjector<PrVisitViewModel> create(Provider<HorseApi> horseApiProvider) {
    return new PrVisitViewModel_MembersInjector(horseApiProvider);
  }

  @Override
  public void injectMembers(PrVisitViewModel instance) {
    injectHorseApi(instance, horseApiProvider.get());
  }

  public static void injectHorseApi(PrVisitViewModel instance, HorseApi horseApi) {
    // Calling injectMembers twice on the same instance replaces the earlier reference.
    instance.horseApi = horseApi;
  }
}

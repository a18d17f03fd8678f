/*
 * Wires a HorseApi into EcVisitViewModel through field injection. The provider is stored at
 * construction, read on each injectMembers call, and the result is assigned by the static
 * injectHorseApi.
 */
package com.velredor.app.ui.broodmare.estrascycle;

import com.velredor.app.network.HorseApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EcVisitViewModel_MembersInjector implements MembersInjector<EcVisitViewModel> {
  private final Provider<HorseApi> horseApiProvider;

  public EcVisitViewModel_MembersInjector(Provider<HorseApi> horseApiProvider) {
    this.horseApiProvider = horseApiProvider;
  }

  public static MembersInjector<EcVisitViewModel> create(Provider<HorseApi> horseApiProvider) {
    return new EcVisitViewModel_MembersInjector(horseApiProvider);
  }

  @Override
  public void injectMembers(EcVisitViewModel instance) {
    injectHorseApi(instance, horseApiProvider.get());
  }

  public static void injectHorseApi(EcVisitViewModel instance, HorseApi horseApi) {
    // There is no null check, so a null horseApi argument is stored as is.
    instance.horseApi = horseApi;
  }
}

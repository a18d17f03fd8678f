/*
 * Sets TreatmentViewModel's horseApi field from a stored HorseApi provider, with injectMembers
 * doing the lookup and injectHorseApi doing the write.
 */
package com.velredor.app.ui.broodmare.treatments;

import com.velredor.app.network.HorseApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TreatmentViewModel_MembersInjector implements MembersInjector<TreatmentViewModel> {
  private final Provider<HorseApi> horseApiProvider;

  public TreatmentViewModel_MembersInjector(Provider<HorseApi> horseApiProvider) {
    this.horseApiProvider = horseApiProvider;
  }

  public static MembersInjector<TreatmentViewModel> create(Provider<HorseApi> horseApiProvider) {
    return new TreatmentViewModel_MembersInjector(horseApiProvider);
  }

  @Override
  public void injectMembers(TreatmentViewModel instance) {
    injectHorseApi(instance, horseApiProvider.get());
  }

  public static void injectHorseApi(TreatmentViewModel instance, HorseApi horseApi) {
    // Passing a null instance throws a NullPointerException on this field access.
    instance.horseApi = horseApi;
  }
}

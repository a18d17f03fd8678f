/*
 * Fills BreederViewModel's horseApi field from a HorseApi provider. Callers go through
 * injectMembers, which asks the provider once per call, or through injectHorseApi when they
 * already hold an API object.
 */
package com.velredor.app.ui.breeder;

import com.velredor.app.network.HorseApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BreederViewModel_MembersInjector implements MembersInjector<BreederViewModel> {
  private final Provider<HorseApi> horseApiProvider;

  public BreederViewModel_MembersInjector(Provider<HorseApi> horseApiProvider) {
    this.horseApiProvider = horseApiProvider;
  }

  public static MembersInjector<BreederViewModel> create(Provider<HorseApi> horseApiProvider) {
    return new BreederViewModel_MembersInjector(horseApiProvider);
  }

  @Override
  public void injectMembers(BreederViewModel instance) {
    // Each injection asks the provider anew, so whether a shared or a fresh HorseApi arrives
    // depends on how the provider is bound.
    injectHorseApi(instance, horseApiProvider.get());
  }

  public static void injectHorseApi(BreederViewModel instance, HorseApi horseApi) {
    instance.horseApi = horseApi;
  }
}

/*
 * Gives an EstrousCycleViewModel its horseApi reference. The stored provider is consulted only
 * inside injectMembers, so constructing this injector or calling create does no lookup, and the
 * static injectHorseApi performs the actual assignment.
 */
package com.velredor.app.ui.broodmare.estrascycle;

import com.velredor.app.network.HorseApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EstrousCycleViewModel_MembersInjector implements MembersInjector<EstrousCycleViewModel> {
  private final Provider<HorseApi> horseApiProvider;

  public EstrousCycleViewModel_MembersInjector(Provider<HorseApi> horseApiProvider) {
    this.horseApiProvider = horseApiProvider;
  }

  public static MembersInjector<EstrousCycleViewModel> create(
      Provider<HorseApi> horseApiProvider) {
    return new EstrousCycleViewModel_MembersInjector(horseApiProvider);
  }

  @Override
  public void injectMembers(EstrousCycleViewModel instance) {
    // This must run before the view model uses horseApi, since until then the field holds whatever
    // it had before injection.
    injectHorseApi(instance, horseApiProvider.get());
  }

  public static void injectHorseApi(EstrousCycleViewModel instance, HorseApi horseApi) {
    instance.horseApi = horseApi;
  }
}

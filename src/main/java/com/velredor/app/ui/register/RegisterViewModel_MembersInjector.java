/*
 * Sets a RegisterViewModel's horseApi field from a provider. The provider is asked once per
 * injectMembers call, so what each view model receives depends on that provider's scoping.
 */
package com.velredor.app.ui.register;

import com.velredor.app.network.HorseApi;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Writes horseApi into a RegisterViewModel after it is built.
 */
public final class RegisterViewModel_MembersInjector implements MembersInjector<RegisterViewModel> {
  private final Provider<HorseApi> horseApiProvider;

  public RegisterViewModel_MembersInjector(Provider<HorseApi> horseApiProvider) {
    this.horseApiProvider = horseApiProvider;
  }

  public static MembersInjector<RegisterViewModel> create(Provider<HorseApi> horseApiProvider) {
    return new RegisterViewModel_MembersInjector(horseApiProvider);
  }

  @Override
  public void injectMembers(RegisterViewModel instance) {
    injectHorseApi(instance, horseApiProvider.get());
  }

  /**
   * Writes the field directly, so horseApi must be visible to this package.
   */
  public static void injectHorseApi(RegisterViewModel instance, HorseApi horseApi) {
    instance.horseApi = horseApi;
  }
}

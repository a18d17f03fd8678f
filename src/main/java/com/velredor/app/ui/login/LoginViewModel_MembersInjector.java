/*
 * Sets a LoginViewModel's horseApi field from a provider. The provider is asked once per
 * injectMembers call, so what each view model receives depends on that provider's scoping.
 */
package com.velredor.app.ui.login;

import com.velredor.app.network.HorseApi;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Writes horseApi into a LoginViewModel after it is built.
 */
public final class LoginViewModel_MembersInjector implements MembersInjector<LoginViewModel> {
  private final Provider<HorseApi> horseApiProvider;

  public LoginViewModel_MembersInjector(Provider<HorseApi> horseApiProvider) {
    this.horseApiProvider = horseApiProvider;
  }

  public static MembersInjector<LoginViewModel> create(Provider<HorseApi> horseApiProvider) {
    return new LoginViewModel_MembersInjector(horseApiProvider);
  }

  @Override
  public void injectMembers(LoginViewModel instance) {
    injectHorseApi(instance, horseApiProvider.get());
  }

  /**
   * Writes the field directly, so horseApi must be visible to this package.
   */
  public static void injectHorseApi(LoginViewModel instance, HorseApi horseApi) {
    instance.horseApi = horseApi;
  }
}

/*
 * Fills a SettingsViewModel's horseApi after construction. injectMembers asks the Provider for a
 * HorseApi on each call and writes it through the static injectHorseApi, which callers can also
 * use with a HorseApi they already hold.
 */
package com.velredor.app.ui.settings;

import com.velredor.app.network.HorseApi;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Writes horseApi into a SettingsViewModel after it is built.
 */
public final class SettingsViewModel_MembersInjector implements MembersInjector<SettingsViewModel> {
  private final Provider<HorseApi> horseApiProvider;

  public SettingsViewModel_MembersInjector(Provider<HorseApi> horseApiProvider) {
    this.horseApiProvider = horseApiProvider;
  }

  public static MembersInjector<SettingsViewModel> create(Provider<HorseApi> horseApiProvider) {
    return new SettingsViewModel_MembersInjector(horseApiProvider);
  }

  @Override
  public void injectMembers(SettingsViewModel instance) {
    injectHorseApi(instance, horseApiProvider.get());
  }

  /**
   * Assigns the field directly, so horseApi in SettingsViewModel must be visible to this package
   * and cannot be private.
   */
  public static void injectHorseApi(SettingsViewModel instance, HorseApi horseApi) {
    instance.horseApi = horseApi;
  }
}

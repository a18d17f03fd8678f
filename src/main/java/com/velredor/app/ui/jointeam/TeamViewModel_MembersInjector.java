/*
 * Injects the HorseApi dependency into TeamViewModel's horseApi field, reading it from the stored
 * provider inside injectMembers and assigning it through injectHorseApi.
 */
package com.velredor.app.ui.jointeam;

import com.velredor.app.network.HorseApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TeamViewModel_MembersInjector implements MembersInjector<TeamViewModel> {
  private final Provider<HorseApi> horseApiProvider;

  public TeamViewModel_MembersInjector(Provider<HorseApi> horseApiProvider) {
    this.horseApiProvider = horseApiProvider;
  }

  public static MembersInjector<TeamViewModel> create(Provider<HorseApi> horseApiProvider) {
    return new TeamViewModel_MembersInjector(horseApiProvider);
  }

  @Override
  public void injectMembers(TeamViewModel instance) {
    // Whether repeated calls share one HorseApi depends on the provider's binding, not on this
    // class.
    injectHorseApi(instance, horseApiProvider.get());
  }

  public static void injectHorseApi(TeamViewModel instance, HorseApi horseApi) {
    instance.horseApi = horseApi;
  }
}

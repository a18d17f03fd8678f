/*
 * Attaches a HorseApi to an ImageUploadViewModel by direct field assignment. The provider is kept
 * in the injector and queried once per injectMembers call before the static setter runs.
 */
package com.velredor.app.ui.common;

import com.velredor.app.network.HorseApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImageUploadViewModel_MembersInjector implements MembersInjector<ImageUploadViewModel> {
  private final Provider<HorseApi> horseApiProvider;

  public ImageUploadViewModel_MembersInjector(Provider<HorseApi> horseApiProvider) {
    this.horseApiProvider = horseApiProvider;
  }

  public static MembersInjector<ImageUploadViewModel> create(Provider<HorseApi> horseApiProvider) {
    return new ImageUploadViewModel_MembersInjector(horseApiProvider);
  }

  @Override
  public void injectMembers(ImageUploadViewModel instance) {
    injectHorseApi(instance, horseApiProvider.get());
  }

  public static void injectHorseApi(ImageUploadViewModel instance, HorseApi horseApi) {
    // Replaces any earlier value, so repeated injection leaves only the latest HorseApi on the
    // instance.
    instance.horseApi = horseApi;
  }
}

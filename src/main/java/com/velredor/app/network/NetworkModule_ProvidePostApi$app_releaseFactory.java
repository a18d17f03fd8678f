/*
 * Supplies a HorseApi to Dagger by taking a Retrofit instance from its provider and passing it to
 * NetworkModule's provider method. get() defers to the static helper, so both paths share the same
 * null check on the result.
 */
package com.velredor.app.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvidePostApi$app_releaseFactory implements Factory<HorseApi> {
  /**
   * Read only inside get(), so no Retrofit is obtained when this factory is constructed.
   */
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvidePostApi$app_releaseFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public HorseApi get() {
    return providePostApi$app_release(retrofitProvider.get());
  }

  public static NetworkModule_ProvidePostApi$app_releaseFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvidePostApi$app_releaseFactory(retrofitProvider);
  }

  public static HorseApi providePostApi$app_release(Retrofit retrofit) {
    // If NetworkModule returns null, this throws a NullPointerException here instead of handing
    // null to injection sites.
    return Preconditions.checkNotNullFromProvides(NetworkModule.providePostApi$app_release(retrofit));
  }
}

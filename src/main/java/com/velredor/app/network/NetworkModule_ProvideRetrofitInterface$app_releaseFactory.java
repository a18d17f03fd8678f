/*
 * Supplies the Retrofit client to Dagger by calling NetworkModule each time get() runs. One
 * factory object serves all callers.
 */
package com.velredor.app.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

/**
 * Supplies the Retrofit instance to the graph from NetworkModule.provideRetrofitInterface$app_release.
 */
public final class NetworkModule_ProvideRetrofitInterface$app_releaseFactory implements Factory<Retrofit> {
  @Override
  public Retrofit get() {
    return provideRetrofitInterface$app_release();
  }

  public static NetworkModule_ProvideRetrofitInterface$app_releaseFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Retrofit provideRetrofitInterface$app_release() {
    // Throws NullPointerException if the module returns null, so null never enters the graph.
    return Preconditions.checkNotNullFromProvides(NetworkModule.provideRetrofitInterface$app_release());
  }

  /**
   * The holder class is loaded only on the first create(), so the factory is made lazily, and
   * once.
   */
  private static final class InstanceHolder {
    private static final NetworkModule_ProvideRetrofitInterface$app_releaseFactory INSTANCE = new NetworkModule_ProvideRetrofitInterface$app_releaseFactory();
  }
}

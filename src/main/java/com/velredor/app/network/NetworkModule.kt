package com.velredor.app.network

import com.velredor.app.MyApplication
import com.velredor.app.R
import dagger.Module
import dagger.Provides
import dagger.Reusable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Provides the Retrofit client and HorseApi. The server's base URL is the system property
 * "server.url" when set, else the string resource server_url.
 */
@Module
object NetworkModule {

    @Provides
    @Reusable
    @JvmStatic
    internal fun providePostApi(retrofit: Retrofit): HorseApi {
        return retrofit.create(HorseApi::class.java)
    }

    /**
     * Retrofit rejects a base URL that does not end in "/", whichever of the two sources it comes
     * from.
     */
    @Provides
    @Reusable
    @JvmStatic
    internal fun provideRetrofitInterface(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(System.getProperty("server.url") ?: MyApplication.context.getString(R.string.server_url))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }
}

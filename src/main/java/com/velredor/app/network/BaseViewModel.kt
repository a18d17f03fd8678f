/*
 * Gives each view model its HorseApi and a shared test of server replies. Building one creates a
 * Dagger injector over NetworkModule, and the init block injects the instance through a type
 * switch. Subclasses then use horseApi, and isSuccess checks the "status" field of a raw
 * JsonObject reply.
 */
package com.velredor.app.network

import androidx.lifecycle.ViewModel
import com.velredor.app.injection.DaggerViewModelInjector
import com.velredor.app.injection.ViewModelInjector
import com.velredor.app.ui.addmare.AddBroodmareViewModel
import com.velredor.app.ui.breeder.BreederViewModel
import com.velredor.app.ui.broodmare.BroodmareListViewModel
import com.velredor.app.ui.broodmare.estrascycle.EcVisitViewModel
import com.velredor.app.ui.broodmare.estrascycle.EstrousCycleViewModel
import com.velredor.app.ui.broodmare.estrascycle.PregnancyViewModel
import com.velredor.app.ui.broodmare.pregnancycycle.PrVisitViewModel
import com.velredor.app.ui.broodmare.pregnancycycle.PregnancyCycleViewModel
import com.velredor.app.ui.broodmare.therapy.TherapyViewModel
import com.velredor.app.ui.broodmare.treatments.TreatmentViewModel
import com.velredor.app.ui.common.ImageUploadViewModel
import com.velredor.app.ui.jointeam.TeamViewModel
import com.velredor.app.ui.login.LoginViewModel
import com.velredor.app.ui.register.RegisterViewModel
import com.velredor.app.ui.settings.SettingsViewModel
import com.velredor.app.ui.stallion.StallionViewModel
import com.google.gson.JsonObject

/**
 * Superclass of the view models: injects their horseApi on construction, since most are made by
 * the default ViewModel factory.
 */
abstract class BaseViewModel : ViewModel() {

    /**
     * Declared above the init block because Kotlin runs initializers in order; placed below it,
     * inject() would find injector still null. Each view model builds its own injector.
     */
    private val injector: ViewModelInjector = DaggerViewModelInjector.builder()
        .networkModule(NetworkModule)
        .build()

    init {
        // Runs while the superclass part is built, so horseApi is set before any subclass init
        // block uses it.
        inject()
    }

    /**
     * Dagger picks inject() by the static type, so each concrete view model gets its own branch.
     */
    private fun inject() {
        // A subclass not in this list matches no branch and gets nothing injected. A new view
        // model needs its own branch here and a matching ViewModelInjector.inject overload.
        when (this) {
            is BreederViewModel -> injector.inject(this)
            is BroodmareListViewModel -> injector.inject(this)
            is StallionViewModel -> injector.inject(this)
            is AddBroodmareViewModel -> injector.inject(this)
            is ImageUploadViewModel -> injector.inject(this)
            is EstrousCycleViewModel -> injector.inject(this)
            is PrVisitViewModel -> injector.inject(this)
            is EcVisitViewModel -> injector.inject(this)
            is PregnancyCycleViewModel -> injector.inject(this)
            is TherapyViewModel -> injector.inject(this)
            is TreatmentViewModel -> injector.inject(this)
            is PregnancyViewModel -> injector.inject(this)
            is TeamViewModel -> injector.inject(this)
            is LoginViewModel -> injector.inject(this)
            is RegisterViewModel -> injector.inject(this)
            is SettingsViewModel -> injector.inject(this)
        }
    }

    fun isSuccess(response: JsonObject): Boolean {
        // True only when "status" equals "success". If a reply has no status field, get returns
        // null and asString then throws NullPointerException.
        return response["status"].asString == "success"
    }

    /**
     * On the JVM this extension would share isSuccess(JsonObject)'s signature, so the JvmName
     * keeps the two apart; it lets callers write reply.isSuccess().
     */
    @JvmName("isSuccessReply")
    fun JsonObject.isSuccess(): Boolean = isSuccess(this)
}

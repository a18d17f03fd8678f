/*
 * Declares a singleton-scoped Dagger component whose bindings come from NetworkModule and which
 * fills the injectable members of the listed view models. A caller builds it through the nested
 * Builder, handing in a NetworkModule with networkModule() and then calling build(). Each view
 * model then passes itself to the inject() overload matching its type. Overloads are picked by the
 * static parameter type, so a view model class without its own overload here gets none of its own
 * fields filled.
 */
package com.velredor.app.injection

import com.velredor.app.network.NetworkModule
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

import dagger.Component

import javax.inject.Singleton

/**
 * Component providing inject() methods for view models.
 */
@Singleton
@Component(modules = [(NetworkModule::class)])
interface ViewModelInjector {
    /**
     * Injects required dependencies into the specified BreederViewModel.
     * @param breederViewModel BreederViewModel in which to inject the dependencies
     */
    fun inject(breederViewModel: BreederViewModel)
    /**
     * Each overload injects exactly its declared type, so passing a subclass fills only the fields
     * that type declares.
     */
    fun inject(broodmareListViewModel: BroodmareListViewModel)
    fun inject(stallionViewModel: StallionViewModel)
    fun inject(addBroodmareViewModel: AddBroodmareViewModel)
    fun inject(imageUploadViewModel: ImageUploadViewModel)
    fun inject(estrousCycleViewModel: EstrousCycleViewModel)
    fun inject(prVisitViewModel: PrVisitViewModel)
    fun inject(ecVisitViewModel: EcVisitViewModel)
    fun inject(pregnancyCycleViewModel: PregnancyCycleViewModel)
    fun inject(therapyViewModel: TherapyViewModel)
    fun inject(treatmentViewModel: TreatmentViewModel)
    fun inject(pregnancyViewModel: PregnancyViewModel)
    fun inject(teamViewModel: TeamViewModel)

    fun inject(loginViewModel: LoginViewModel)
    fun inject(registerViewModel: RegisterViewModel)
    fun inject(settingsViewModel: SettingsViewModel)

    /**
     * Builder is used to create instances of ViewModelInjector
     */
    @Component.Builder
    interface Builder {
        // Returns the component built from the modules set on this builder, with the
        // implementation generated by Dagger.
        fun build(): ViewModelInjector

        // Supplies the NetworkModule instance whose provider methods back the graph, and returns
        // this Builder so the call chains into build().
        fun networkModule(networkModule: NetworkModule): Builder
    }
}

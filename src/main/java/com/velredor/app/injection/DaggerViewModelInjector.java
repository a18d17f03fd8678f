/*
 * Supplies one HorseApi object to each of sixteen view model types through Dagger providers. A
 * caller gets a ViewModelInjector from builder().build() or create(), then passes a view model to
 * the matching inject overload. Each injector owns two memoized providers: one for Retrofit, and
 * one for HorseApi built from that Retrofit. Every view model injected through the same injector
 * therefore shares one API object. Nothing is built until the first inject call asks the HorseApi
 * provider for its value.
 */
package com.velredor.app.injection;

import com.velredor.app.network.HorseApi;
import com.velredor.app.network.NetworkModule;
import com.velredor.app.network.NetworkModule_ProvidePostApi$app_releaseFactory;
import com.velredor.app.network.NetworkModule_ProvideRetrofitInterface$app_releaseFactory;
import com.velredor.app.ui.addmare.AddBroodmareViewModel;
import com.velredor.app.ui.addmare.AddBroodmareViewModel_MembersInjector;
import com.velredor.app.ui.breeder.BreederViewModel;
import com.velredor.app.ui.breeder.BreederViewModel_MembersInjector;
import com.velredor.app.ui.broodmare.BroodmareListViewModel;
import com.velredor.app.ui.broodmare.BroodmareListViewModel_MembersInjector;
import com.velredor.app.ui.broodmare.estrascycle.EcVisitViewModel;
import com.velredor.app.ui.broodmare.estrascycle.EcVisitViewModel_MembersInjector;
import com.velredor.app.ui.broodmare.estrascycle.EstrousCycleViewModel;
import com.velredor.app.ui.broodmare.estrascycle.EstrousCycleViewModel_MembersInjector;
import com.velredor.app.ui.broodmare.estrascycle.PregnancyViewModel;
import com.velredor.app.ui.broodmare.estrascycle.PregnancyViewModel_MembersInjector;
import com.velredor.app.ui.broodmare.pregnancycycle.PrVisitViewModel;
import com.velredor.app.ui.broodmare.pregnancycycle.PrVisitViewModel_MembersInjector;
import com.velredor.app.ui.broodmare.pregnancycycle.PregnancyCycleViewModel;
import com.velredor.app.ui.broodmare.pregnancycycle.PregnancyCycleViewModel_MembersInjector;
import com.velredor.app.ui.broodmare.therapy.TherapyViewModel;
import com.velredor.app.ui.broodmare.therapy.TherapyViewModel_MembersInjector;
import com.velredor.app.ui.broodmare.treatments.TreatmentViewModel;
import com.velredor.app.ui.broodmare.treatments.TreatmentViewModel_MembersInjector;
import com.velredor.app.ui.common.ImageUploadViewModel;
import com.velredor.app.ui.common.ImageUploadViewModel_MembersInjector;
import com.velredor.app.ui.jointeam.TeamViewModel;
import com.velredor.app.ui.jointeam.TeamViewModel_MembersInjector;
import com.velredor.app.ui.login.LoginViewModel;
import com.velredor.app.ui.login.LoginViewModel_MembersInjector;
import com.velredor.app.ui.register.RegisterViewModel;
import com.velredor.app.ui.register.RegisterViewModel_MembersInjector;
import com.velredor.app.ui.settings.SettingsViewModel;
import com.velredor.app.ui.settings.SettingsViewModel_MembersInjector;
import com.velredor.app.ui.stallion.StallionViewModel;
import com.velredor.app.ui.stallion.StallionViewModel_MembersInjector;

import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Entry point for getting ViewModelInjector instances; it exposes only the two static factory
 * methods below and keeps no state of its own.
 */
public final class DaggerViewModelInjector {
  /**
   * The private constructor means nothing can create this class, so callers must go through
   * builder() or create().
   */
  private DaggerViewModelInjector() {}

  /**
   * Returns a new builder on each call; the caller still has to call build() to get an injector
   * that can be used.
   */
  public static ViewModelInjector.Builder builder() {
    return new Builder();
  }

  /**
   * Same result as builder().build(), which works because the builder needs no module to produce
   * an injector.
   */
  public static ViewModelInjector create() {
    return new Builder().build();
  }

  private static final class Builder implements ViewModelInjector.Builder {
    /**
     * Accepts a NetworkModule only to reject null through Preconditions.checkNotNull; the argument
     * is not stored, so build() produces the same kind of injector whether or not this is called.
     */
    @Override
    @Deprecated
    public Builder networkModule(NetworkModule networkModule) {
      Preconditions.checkNotNull(networkModule);
      return this;
    }

    @Override
    public ViewModelInjector build() {
      // Each call makes a new injector with its own providers, so two injectors hand out two
      // separate Retrofit and HorseApi objects.
      return new ViewModelInjectorImpl();
    }
  }

  /**
   * Holds the provider graph and answers every inject overload from the one HorseApi provider.
   */
  private static final class ViewModelInjectorImpl implements ViewModelInjector {
    private final ViewModelInjectorImpl viewModelInjectorImpl = this;

    /**
     * Memoized source of the HorseApi given to every view model; it is assigned in initialize()
     * and read by each private inject method.
     */
    private Provider<HorseApi> providePostApi$app_releaseProvider;

    /**
     * Memoized Retrofit that the HorseApi factory reads when it first builds the API.
     */
    private Provider<Retrofit> provideRetrofitInterface$app_releaseProvider;

    private ViewModelInjectorImpl() {

      // The providers must exist before any inject call, because the inject methods call get() on
      // these fields directly and would throw a NullPointerException if they were still unset.
      initialize();
    }

    @SuppressWarnings("unchecked")
    private void initialize() {

      // SingleCheck keeps the first value its delegate returns and reuses it on later get() calls;
      // it takes no lock, so threads racing on the first call may each build their own instance.
      this.provideRetrofitInterface$app_releaseProvider = SingleCheck.provider(NetworkModule_ProvideRetrofitInterface$app_releaseFactory.create());

      // This line must run after the Retrofit provider is assigned, because the factory receives
      // that field's current value; with the two lines swapped it would receive null.
      this.providePostApi$app_releaseProvider = SingleCheck.provider(NetworkModule_ProvidePostApi$app_releaseFactory.create(provideRetrofitInterface$app_releaseProvider));
    }

    /**
     * Each public overload forwards to its private counterpart, which does the field injection;
     * the value that method returns is dropped here.
     */
    @Override
    public void inject(BreederViewModel breederViewModel) {
      injectBreederViewModel(breederViewModel);
    }

    @Override
    public void inject(RegisterViewModel registerViewModel) {
      injectRegisterViewModel(registerViewModel);
    }

    @Override
    public void inject(BroodmareListViewModel broodmareListViewModel) {
      injectBroodmareListViewModel(broodmareListViewModel);
    }

    @Override
    public void inject(StallionViewModel stallionViewModel) {
      injectStallionViewModel(stallionViewModel);
    }

    @Override
    public void inject(LoginViewModel loginViewModel) {
      injectLoginViewModel(loginViewModel);
    }

    @Override
    public void inject(AddBroodmareViewModel addBroodmareViewModel) {
      injectAddBroodmareViewModel(addBroodmareViewModel);
    }

    @Override
    public void inject(EstrousCycleViewModel estrousCycleViewModel) {
      injectEstrousCycleViewModel(estrousCycleViewModel);
    }

    @Override
    public void inject(ImageUploadViewModel imageUploadViewModel) {
      injectImageUploadViewModel(imageUploadViewModel);
    }

    @Override
    public void inject(EcVisitViewModel ecVisitViewModel) {
      injectEcVisitViewModel(ecVisitViewModel);
    }

    @Override
    public void inject(TreatmentViewModel treatmentViewModel) {
      injectTreatmentViewModel(treatmentViewModel);
    }

    @Override
    public void inject(PregnancyCycleViewModel pregnancyCycleViewModel) {
      injectPregnancyCycleViewModel(pregnancyCycleViewModel);
    }

    @Override
    public void inject(PrVisitViewModel prVisitViewModel) {
      injectPrVisitViewModel(prVisitViewModel);
    }

    @Override
    public void inject(TherapyViewModel therapyViewModel) {
      injectTherapyViewModel(therapyViewModel);
    }

    @Override
    public void inject(PregnancyViewModel pregnancyViewModel) {
      injectPregnancyViewModel(pregnancyViewModel);
    }

    @Override
    public void inject(TeamViewModel teamViewModel) {
      injectTeamViewModel(teamViewModel);
    }

    @Override
    public void inject(SettingsViewModel settingsViewModel) {
      injectSettingsViewModel(settingsViewModel);
    }

    /**
     * Asks the provider for the HorseApi, which on the first call through this injector also
     * builds Retrofit. It then hands the API to the members injector to set on the view model and
     * returns the same instance it was given.
     */
    private BreederViewModel injectBreederViewModel(BreederViewModel instance) {
      BreederViewModel_MembersInjector.injectHorseApi(instance, providePostApi$app_releaseProvider.get());
      return instance;
    }

    private RegisterViewModel injectRegisterViewModel(RegisterViewModel instance) {
      RegisterViewModel_MembersInjector.injectHorseApi(instance, providePostApi$app_releaseProvider.get());
      return instance;
    }

    private BroodmareListViewModel injectBroodmareListViewModel(BroodmareListViewModel instance) {
      BroodmareListViewModel_MembersInjector.injectHorseApi(instance, providePostApi$app_releaseProvider.get());
      return instance;
    }

    private StallionViewModel injectStallionViewModel(StallionViewModel instance) {
      StallionViewModel_MembersInjector.injectHorseApi(instance, providePostApi$app_releaseProvider.get());
      return instance;
    }

    private LoginViewModel injectLoginViewModel(LoginViewModel instance) {
      LoginViewModel_MembersInjector.injectHorseApi(instance, providePostApi$app_releaseProvider.get());
      return instance;
    }

    private AddBroodmareViewModel injectAddBroodmareViewModel(AddBroodmareViewModel instance) {
      AddBroodmareViewModel_MembersInjector.injectHorseApi(instance, providePostApi$app_releaseProvider.get());
      return instance;
    }

    private EstrousCycleViewModel injectEstrousCycleViewModel(EstrousCycleViewModel instance) {
      EstrousCycleViewModel_MembersInjector.injectHorseApi(instance, providePostApi$app_releaseProvider.get());
      return instance;
    }

    /**
     * Image upload goes through the same HorseApi as every other view model; it has no provider of
     * its own.
     */
    private ImageUploadViewModel injectImageUploadViewModel(ImageUploadViewModel instance) {
      ImageUploadViewModel_MembersInjector.injectHorseApi(instance, providePostApi$app_releaseProvider.get());
      return instance;
    }

    private EcVisitViewModel injectEcVisitViewModel(EcVisitViewModel instance) {
      EcVisitViewModel_MembersInjector.injectHorseApi(instance, providePostApi$app_releaseProvider.get());
      return instance;
    }

    private TreatmentViewModel injectTreatmentViewModel(TreatmentViewModel instance) {
      TreatmentViewModel_MembersInjector.injectHorseApi(instance, providePostApi$app_releaseProvider.get());
      return instance;
    }

    private PregnancyCycleViewModel injectPregnancyCycleViewModel(PregnancyCycleViewModel instance) {
      PregnancyCycleViewModel_MembersInjector.injectHorseApi(instance, providePostApi$app_releaseProvider.get());
      return instance;
    }

    private PrVisitViewModel injectPrVisitViewModel(PrVisitViewModel instance) {
      PrVisitViewModel_MembersInjector.injectHorseApi(instance, providePostApi$app_releaseProvider.get());
      return instance;
    }

    private TherapyViewModel injectTherapyViewModel(TherapyViewModel instance) {
      TherapyViewModel_MembersInjector.injectHorseApi(instance, providePostApi$app_releaseProvider.get());
      return instance;
    }

    private PregnancyViewModel injectPregnancyViewModel(PregnancyViewModel instance) {
      PregnancyViewModel_MembersInjector.injectHorseApi(instance, providePostApi$app_releaseProvider.get());
      return instance;
    }

    private TeamViewModel injectTeamViewModel(TeamViewModel instance) {
      TeamViewModel_MembersInjector.injectHorseApi(instance, providePostApi$app_releaseProvider.get());
      return instance;
    }

    /**
     * Like the fifteen methods above, this reads the shared HorseApi provider; a view model type
     * with no matching overload gets no HorseApi from this injector.
     */
    private SettingsViewModel injectSettingsViewModel(SettingsViewModel instance) {
      SettingsViewModel_MembersInjector.injectHorseApi(instance, providePostApi$app_releaseProvider.get());
      return instance;
    }
  }
}

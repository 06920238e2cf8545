/*
 * Declares the Dagger component tree that Hilt uses for the app: one abstract root component and
 * one subcomponent per Android scope, whose concrete classes Dagger generates. Parent-child links
 * come from the builder modules at the bottom, since each one names a subcomponent and binds its
 * Builder to Hilt's generic builder type, and a component becomes that subcomponent's parent by
 * listing the module. Following those lists gives SingletonC over ActivityRetainedC and ServiceC,
 * ActivityRetainedC over ActivityC and ViewModelC, ActivityC over FragmentC and ViewC, and
 * FragmentC over ViewWithFragmentC. A child sees every binding of its ancestors but none of its
 * siblings'.
 */
package com.quadavio.cloud.endfield;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.quadavio.cloud.cloudgame.di.CloudGameModule;
import com.quadavio.cloud.cloudgame.di.ServerMessageModule;
import com.quadavio.cloud.cloudgame.di.WalletManagerBindModule;
import com.quadavio.cloud.cloudgame.model.GameSettingViewModel_HiltModules;
import com.quadavio.cloud.cloudgame.model.PlayGameViewModel_HiltModules;
import com.quadavio.cloud.cloudgame.view.GameSettingFragment_GeneratedInjector;
import com.quadavio.cloud.cloudgame.view.PlayGameActivity_GeneratedInjector;
import com.quadavio.cloud.core.di.CoroutineModule;
import com.quadavio.cloud.core.retrofit.RetrofitFactory;
import com.quadavio.cloud.endfield.share.ShareModule;
import com.quadavio.cloud.endfield.splash.SplashActivity_GeneratedInjector;
import com.quadavio.cloud.endfield.splash.SplashViewModel_HiltModules;
import com.quadavio.cloud.endfield.update.UpdateProgressFragment_GeneratedInjector;
import com.quadavio.cloud.endfield.update.UpdateProgressViewModel_HiltModules;
import com.quadavio.cloud.endfield.update.VersionUpdateModule;
import com.quadavio.cloud.eventlog.EventLogModule;
import com.quadavio.cloud.home.HomeActivity_GeneratedInjector;
import com.quadavio.cloud.home.HomeModule;
import com.quadavio.cloud.home.HomeViewModel_HiltModules;
import com.quadavio.cloud.home.enter.EnterGameFragment_GeneratedInjector;
import com.quadavio.cloud.home.enter.EnterGameViewModel_HiltModules;
import com.quadavio.cloud.home.enter.queue.CloudQueueDialog_GeneratedInjector;
import com.quadavio.cloud.home.settings.SettingFragment_GeneratedInjector;
import com.quadavio.cloud.home.settings.SettingViewModel_HiltModules;
import com.quadavio.cloud.home.shop.ShopFragment_GeneratedInjector;
import com.quadavio.cloud.home.shop.ShopViewModel_HiltModules;
import com.quadavio.cloud.login.LoginModule;
import com.quadavio.cloud.usercenter.UserCenterFragment_GeneratedInjector;
import com.quadavio.cloud.usercenter.UserCenterViewModel_HiltModules;
import com.quadavio.cloud.usercenter.consume.ConsumeHistoryFragment_GeneratedInjector;
import com.quadavio.cloud.usercenter.consume.ConsumeHistoryViewModel_HiltModules;
import com.quadavio.cloud.webview.WebViewModule;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

public final class CloudGameApplication_HiltComponents {
  /**
   * The private constructor keeps this holder from being instantiated from outside; it only groups
   * the nested types.
   */
  private CloudGameApplication_HiltComponents() {
  }

  /**
   * Leaf component for views created under a fragment; it lists no modules, so everything it
   * provides comes from FragmentC and its ancestors.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Extending Hilt's builder interface lets ViewWithFragmentCBuilderModule bind this Builder as
     * ViewWithFragmentComponentBuilder, the type FragmentC's
     * ViewWithFragmentComponentBuilderEntryPoint hands out.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Fragment component: each *_GeneratedInjector it implements adds an inject method, so it can
   * fill in all eight listed classes. Installing ViewWithFragmentCBuilderModule makes
   * ViewWithFragmentC its child, and DefaultViewModelFactories.FragmentEntryPoint is how a
   * fragment gets Hilt's default ViewModel factory.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements GameSettingFragment_GeneratedInjector,
      UpdateProgressFragment_GeneratedInjector,
      EnterGameFragment_GeneratedInjector,
      CloudQueueDialog_GeneratedInjector,
      SettingFragment_GeneratedInjector,
      ShopFragment_GeneratedInjector,
      UserCenterFragment_GeneratedInjector,
      ConsumeHistoryFragment_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Component for views attached directly to an activity; with no modules of its own it sees
   * ActivityC and its ancestors, but unlike ViewWithFragmentC it cannot see FragmentC bindings.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Hilt creates one of these per ViewModel; the BindsModule entries supply the ViewModel
   * instances that HiltViewModelFactory reaches through ViewModelFactoriesEntryPoint, while the
   * matching KeyModule entries sit in ActivityRetainedC. Being a sibling of ActivityC, it cannot
   * see ActivityC-only bindings such as ShareModule's.
   */
  @Subcomponent(
      modules = {
          ConsumeHistoryViewModel_HiltModules.BindsModule.class,
          EnterGameViewModel_HiltModules.BindsModule.class,
          GameSettingViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          PlayGameViewModel_HiltModules.BindsModule.class,
          SettingViewModel_HiltModules.BindsModule.class,
          ShopViewModel_HiltModules.BindsModule.class,
          SplashViewModel_HiltModules.BindsModule.class,
          UpdateProgressViewModel_HiltModules.BindsModule.class,
          UserCenterViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Activity-scoped component: bindings marked ActivityScoped are created once per ActivityC
   * instance. It injects the three listed activities, parents FragmentC and ViewC through their
   * builder modules and exposes those builders through the Fragment and View builder entry points.
   * ShareModule is installed only here, so its bindings reach activities, fragments and views but
   * not ViewModels, services or the singleton graph.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          ShareModule.class
      }
  )
  @dagger.hilt.android.scopes.ActivityScoped
  public abstract static class ActivityC implements PlayGameActivity_GeneratedInjector,
      SplashActivity_GeneratedInjector,
      HomeActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Hilt's activity-retained scope, which outlives configuration changes, so
   * ActivityRetainedScoped bindings are shared by every ActivityC and ViewModelC built beneath one
   * instance. ActivityComponentBuilderEntryPoint is how Hilt's activity component manager gets the
   * ActivityC builder. The KeyModule list records which ViewModel classes Hilt manages and sits
   * here so the activity-level factory can consult it before any ViewModelC exists.
   */
  @Subcomponent(
      modules = {
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          ConsumeHistoryViewModel_HiltModules.KeyModule.class,
          EnterGameViewModel_HiltModules.KeyModule.class,
          GameSettingViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          PlayGameViewModel_HiltModules.KeyModule.class,
          SettingViewModel_HiltModules.KeyModule.class,
          ShopViewModel_HiltModules.KeyModule.class,
          SplashViewModel_HiltModules.KeyModule.class,
          UpdateProgressViewModel_HiltModules.KeyModule.class,
          UserCenterViewModel_HiltModules.KeyModule.class
      }
  )
  @dagger.hilt.android.scopes.ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Service component and direct child of SingletonC; it has no modules, so services see only
   * singleton bindings and none from the activity branch.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Root component and the only non-sub component here, so Dagger generates its builder. Every
   * module listed is visible to all components below it. Carrying both Singleton annotations lets
   * bindings scoped with either the jakarta or the javax annotation live here, once per root
   * instance. The two builder entry points expose the ActivityRetainedC and ServiceC builders to
   * Hilt's managers.
   */
  @Component(
      modules = {
          ApplicationContextModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          CloudGameModule.class,
          CoroutineModule.class,
          EventLogModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          HomeModule.class,
          LoginModule.class,
          RetrofitFactory.class,
          ServerMessageModule.class,
          VersionUpdateModule.class,
          WalletManagerBindModule.class,
          WebViewModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  public abstract static class SingletonC implements CloudGameApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * Installed by ActivityC, so a FragmentC is always built from an activity's component.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * Installed in ActivityRetainedC rather than ActivityC, so a ViewModelC is built from the
     * retained component and not from an activity's component.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Installed in SingletonC, which makes ServiceC a direct child of the root.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}

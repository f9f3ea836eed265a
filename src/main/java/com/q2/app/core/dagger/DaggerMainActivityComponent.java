/*
 * Component whose Builder must receive a MainActivityModule before build(). After that,
 * inject(MainActivity) calls six module provider methods and writes each result into a
 * MainActivity field through MainActivity_MembersInjector. Nothing is cached, so each inject call
 * asks the module again and gets new keystore, key generator and cipher objects.
 */
package com.q2.app.core.dagger;

import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.ui.MainActivity_MembersInjector;

import dagger.internal.Preconditions;

/**
 * Component that injects MainActivity's fields from the module's provider methods.
 */
public final class DaggerMainActivityComponent implements MainActivityComponent {
  private final MainActivityModule mainActivityModule;

  private DaggerMainActivityComponent(MainActivityModule mainActivityModuleParam) {
    this.mainActivityModule = mainActivityModuleParam;

  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  private MainActivity injectMainActivity(MainActivity instance) {
    // Nullable providers such as fingerprintManager and keyStore may hand null straight into the
    // fields, since no check is made here.
    MainActivity_MembersInjector.injectMKeyguardManager(instance, mainActivityModule.keyguardManager());
    MainActivity_MembersInjector.injectMFingerprintManager(instance, mainActivityModule.fingerprintManager());
    MainActivity_MembersInjector.injectMSharedPreferences(instance, mainActivityModule.sharedPreferences());
    MainActivity_MembersInjector.injectMKeyStore(instance, mainActivityModule.keyStore());
    MainActivity_MembersInjector.injectMKeyGenerator(instance, mainActivityModule.keyGenerator());
    MainActivity_MembersInjector.injectMCipher(instance, mainActivityModule.cipher());
    return instance;
  }

  public static final class Builder {
    private MainActivityModule mainActivityModule;

    private Builder() {
    }

    public MainActivityComponent build() {
      // Throws IllegalStateException if mainActivityModule was never called.
      Preconditions.checkBuilderRequirement(mainActivityModule, MainActivityModule.class);
      return new DaggerMainActivityComponent(mainActivityModule);
    }

    public Builder mainActivityModule(MainActivityModule mainActivityModule) {
      // A null module fails at once here rather than at build.
      this.mainActivityModule = Preconditions.checkNotNull(mainActivityModule);
      return this;
    }
  }
}

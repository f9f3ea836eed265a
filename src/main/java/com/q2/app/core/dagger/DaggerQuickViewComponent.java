/*
 * Wires quick view objects by hand from factories. localStorage wraps the module's Context in a
 * new SecureStorage, and getQvRegistration wraps that storage. getQvData builds a repository from
 * another storage, another registration and the Context. The builder must be given a ContextModule
 * before build().
 */
package com.q2.app.core.dagger;

import com.q2.app.core.quick_view.domain.QuickViewRepositoryImpl_Factory;
import com.q2.app.core.quick_view.use_cases.QuickViewData;
import com.q2.app.core.quick_view.use_cases.QuickViewData_Factory;
import com.q2.app.core.quick_view.use_cases.QuickViewRegistration;
import com.q2.app.core.quick_view.use_cases.QuickViewRegistration_Factory;
import com.q2.app.core.utils.SecureStorage_Factory;
import com.q2.app.core.utils.use_cases.LocalStorage;

import dagger.internal.Preconditions;

/**
 * Component that builds the quick view registration and data from the context held in the module,
 * with SecureStorage as their LocalStorage.
 */
public final class DaggerQuickViewComponent implements QuickViewComponent {
  private final ContextModule contextModule;

  private DaggerQuickViewComponent(ContextModule contextModuleParam) {
    this.contextModule = contextModuleParam;

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each call makes a new SecureStorage, and the module's Context is null-checked every time.
   */
  private LocalStorage localStorage() {
    return SecureStorage_Factory.newInstance(ContextModule_ContextFactory.context(contextModule));
  }

  @Override
  public QuickViewRegistration getQvRegistration() {
    // Nothing is scoped: every call builds new objects over the same stored values.
    return QuickViewRegistration_Factory.newInstance(localStorage());
  }

  @Override
  public QuickViewData getQvData() {
    // Creates two SecureStorage objects, one directly and one inside the registration it builds.
    return QuickViewData_Factory.newInstance(QuickViewRepositoryImpl_Factory.newInstance(localStorage(), getQvRegistration(), ContextModule_ContextFactory.context(contextModule)));
  }

  public static final class Builder {
    private ContextModule contextModule;

    private Builder() {
    }

    public QuickViewComponent build() {
      // Throws IllegalStateException if contextModule was never set.
      Preconditions.checkBuilderRequirement(contextModule, ContextModule.class);
      return new DaggerQuickViewComponent(contextModule);
    }

    public Builder contextModule(ContextModule contextModule) {
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }
  }
}

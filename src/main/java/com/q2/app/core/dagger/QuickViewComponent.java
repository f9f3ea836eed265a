package com.q2.app.core.dagger;

import com.q2.app.core.quick_view.use_cases.QuickViewData;
import com.q2.app.core.quick_view.use_cases.QuickViewRegistration;

import dagger.Component;

/**
 * Quick view objects for the login screen, built from a Context.
 */
@Component(modules = ContextModule.class)
public interface QuickViewComponent {
    /**
     * Each call returns new objects; nothing in this component is scoped.
     */
    QuickViewRegistration getQvRegistration();

    QuickViewData getQvData();
}

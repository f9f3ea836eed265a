package com.q2.app.core.sdks.easysol;

import android.content.Context;

import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.modules.MobModuleStore;
import com.q2.app.core.modules.ModuleTypes;
import com.q2.app.core.sdks.easysol.usecase.BlockUserUseCase;
import com.q2.module_interfaces.Validator;
import com.q2.q2_utils.threading.UseCase;
import com.q2.q2_utils.threading.UseCaseHandler;

/**
 * Lazily created singleton that looks up the device-security Validator module once and hands it to
 * the block check.
 */
public class EasyManager {
    //region Properties
    private final static String TAG = "DSB/EasyManager";

    private static EasyManager instance = null;
    private Validator esolModule;
    //endregion

    //region Constructor
    private EasyManager () {
        // Looked up once at construction; a null result is tolerated by BlockUserUseCase, which
        // then never blocks.
        esolModule = MobModuleStore.getInstance().getModuleByType(
                Validator.class,
                ModuleTypes.DEVICE_SECURITY
        );
    }
    //endregion

    //region Get Instance
    public static EasyManager getInstance(Context context) {
        // Unsynchronized check, so the single instance is only guaranteed when first called from
        // one thread. The context argument is not used.
        if (instance == null) {
            instance = new EasyManager();
        }

        return instance;
    }
    //endregion

    //region Methods

    /**
     * When easy solutions blocks the username, fire the event to UI via ObserverBus
     * @param username
     */
    public void blockUserEvent(final String username){
        // The Validator's max length travels with the event, so esolModule must be non-null here,
        // unlike in the block check.
        final LoginEvent easyEvent = new LoginEvent(
                LoginEvent.LoginAction.EASY_SOLUTIONS_BLOCKED,
                username,
                esolModule.getMaxLength()
        );

        ObserverBus.getInstance().postToDefault(easyEvent);
    }

    /**
     * Checks to see if its true to block or not. Then notifies with a resposneValue.Boolean for isBlocked()
     * @param username
     * @param callback
     */
    public void shouldEasySolutionsBlockLogin(final String username, UseCase.UseCaseCallback<BlockUserUseCase.ResponseValue> callback) {
        // The module is passed as-is, possibly null; the use case decides what null means.
        BlockUserUseCase.RequestValues requestVals = new BlockUserUseCase.RequestValues(username, esolModule);

        BlockUserUseCase blockUserUseCase = new BlockUserUseCase();
        //Send in the response callback to the caller to handle when response handled
        UseCaseHandler.getInstance().execute(blockUserUseCase, requestVals, callback);

    }

    //endregion
}

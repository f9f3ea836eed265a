package settings;

/**
 * Actions of the push settings screen: its switch and its state on resume.
 */
public interface SettingsPresenter {
    /**
     * Called on resume to bring the switch up to date.
     */
    void refreshSwitchState();

    void onPushEnabled();

    void onPushDisabled();
}

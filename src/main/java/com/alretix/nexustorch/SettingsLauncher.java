package com.alretix.nexustorch;

/**
 * Launcher entry for Settings; disabling this component hides it.
 */
public class SettingsLauncher extends Settings {
}

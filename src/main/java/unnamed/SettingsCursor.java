/*
 * A one-row cursor for SettingsProvider that reports a single stored string for every column,
 * whatever rows or columns the MatrixCursor base holds. setValue must be called first, or
 * getString returns null.
 */
package unnamed;

import android.database.MatrixCursor;

import com.iflytek.speechcloud.providers.SettingsProvider;

public class SettingsCursor extends MatrixCursor {
    private String value;
    final SettingsProvider provider;

    public SettingsCursor(SettingsProvider settingsProvider, String[] columnNames) {
        super(columnNames);
        this.provider = settingsProvider;
    }

    public void setValue(String newValue) {
        this.value = newValue;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public String getString(int column) {
        return this.value;
    }
}

package com.telraria.magicbox.common.constants;

import com.telraria.magicbox.common.database.SqliteHandler;

/**
 * The app's database handler, set by MagicBoxApp at start.
 */
public class DBConstants {

    public static SqliteHandler dbHelper;
}

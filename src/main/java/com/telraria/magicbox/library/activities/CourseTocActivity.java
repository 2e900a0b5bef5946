/*
 * Shell for the course issue (6), which fills this screen: the table of contents of a course
 * product, started with the product as the Serializable extra "bd". Here it holds only what the
 * library grid needs to compile.
 */
package com.telraria.magicbox.library.activities;

import com.telraria.magicbox.common.activity.BaseActivity;

public class CourseTocActivity extends BaseActivity {
}

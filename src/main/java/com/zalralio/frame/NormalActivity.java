/*
 * Declares an activity subclass of YchActivity with no members of its own.
 */
package com.zalralio.frame;

import com.zalralio.base.YchActivity;

public class NormalActivity extends YchActivity {
}

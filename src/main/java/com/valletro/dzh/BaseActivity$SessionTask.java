/*
 * Declares an empty CallbackAdapter subclass that inherits all of its behaviour unchanged.
 */
package com.valletro.dzh;

import app.common.CallbackAdapter;

class BaseActivity$SessionTask extends CallbackAdapter {
}

/** The app is created when Host.launch asks for it, after the host has granted the manifest's permissions. */
@LazyApplication(LazyLoad.ON)
package com.solmetec.dice;

import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

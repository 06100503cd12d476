/*
 * Stand-in for the network SDK agent's @Instrumented (com.maa.android.agent.instrumentation), which
 * no registry serves: the marker the SDK's build step puts on classes it has instrumented.
 */
package com.maa.android.agent.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Instrumented {
}

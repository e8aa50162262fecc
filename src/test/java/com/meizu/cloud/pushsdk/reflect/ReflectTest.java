/*
 * Checks ClassHolder lookups by class name. A static method and a constructor are called through
 * InvokeResult. A class that does not exist yields an unsuccessful result instead of an exception.
 * A method named without parameter types is resolved from its arguments and then reused.
 */
package com.meizu.cloud.pushsdk.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J17: reflection helpers. */
public class ReflectTest {

    @Test
    public void staticMethodAndConstructorByName() {
        InvokeResult<Integer> parsed = ClassHolder.of("java.lang.Integer").method("parseInt", String.class).invokeStatic("42");
        assertTrue(parsed.success);
        assertEquals(Integer.valueOf(42), parsed.value);
        InvokeResult<StringBuilder> built = ClassHolder.of("java.lang.StringBuilder").constructor(String.class).newInstance("ab");
        assertEquals("ab", built.value.toString());
        assertFalse(ClassHolder.of("no.such.Type").method("x").invokeStatic().success);
    }

    @Test
    public void methodFoundByItsArgumentsIsFoundAgain() {
        // No parameter types are given, so the invoker must pick an overload of max from the
        // call's arguments. It must keep working on a second call with different values, giving 3
        // and then 5.
        MethodInvoker max = ClassHolder.of("java.lang.Math").method("max");
        assertEquals(Integer.valueOf(3), max.<Integer>invokeStatic(3, 2).value);
        assertEquals(Integer.valueOf(5), max.<Integer>invokeStatic(4, 5).value);
    }
}

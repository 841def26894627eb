/*
 * Calls Throwable's suppressed-exception methods through reflection and supplies a Kotlin Random.
 * When a method is not found, addSuppressed does nothing. The lookup runs once, when the nested
 * holder class is first initialised by addSuppressed.
 */
package support.runtime;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;

import kotlin.collections.ArraysKt;

public class ThrowableSupport {

   // Throwable's suppression methods, looked up by reflection; null where not found
   private static final class SuppressedMethods{

      public static final SuppressedMethods INSTANCE = new SuppressedMethods();

      public static final Method addSuppressedMethod;
      public static final Method getSuppressedMethod;

      static {
         boolean z;
         Method[] methods = Throwable.class.getMethods();
         Intrinsics.checkNotNullExpressionValue(methods, "throwableMethods");

         Method method = null;
         int i = 0;
            // Keeps the first public method named addSuppressed whose parameter list is exactly
            // one Throwable. singleOrNull yields null for zero or several parameters, so such
            // overloads do not match.
            while (true) {
                if (i >= methods.length) {
                   // Running off the end leaves null, which addSuppressed treats as unavailable.
                   method = null;
                   break;
                }
               method = methods[i];
               if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                  Class<?>[] clsArr = method.getParameterTypes();
                  Intrinsics.checkNotNullExpressionValue(clsArr, "it.parameterTypes");
                  if (Intrinsics.areEqual(ArraysKt.singleOrNull(clsArr), Throwable.class)){
                     z = true;
                  }else {
                     z = false;
                  }
               } else {
                  z = false;
               }
               if (z){
                  break;
               }
            i++;
         }
         addSuppressedMethod = method;

            method = null;
            // getSuppressed is matched by name alone, and the first hit wins.
            for (Method method2 : methods) {
               if (Intrinsics.areEqual(method2.getName(), "getSuppressed")) {
                  method = method2;
                  break;
               }
            }
         getSuppressedMethod = method;
      }
   }

	/**
	 * Null arguments fail the Kotlin null checks and throw. That error, and any reflective failure
	 * such as an InvocationTargetException wrapping the real one, is rethrown as it is.
	 */
	public void addSuppressed(Throwable throwableCause, Throwable throwableException) {
	       try {
	          Intrinsics.checkNotNullParameter(throwableCause, "cause");
	          Intrinsics.checkNotNullParameter(throwableException, "exception");
	          Method method = SuppressedMethods.addSuppressedMethod;
	          if (method != null) {
	             method.invoke(throwableCause, throwableException);
	          }
	       } catch (Throwable th2) {
	          throw rethrow(th2);
	       }
	}

	/**
	 * Returns a new instance on every call.
	 */
	public kotlin.random.Random createRandom() {
	    return new kotlin.random.FallbackThreadLocalRandom();
	}

	// Throws the given throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
      throw (T) th;
   }
}

package support.runtime;

import i7.l_2;

import java.lang.reflect.Method;

import x6.f_2;

public class ThrowableSupport {

   // Throwable's suppression methods, looked up by reflection; null where not found
   private static final class SuppressedMethods{

      public static final SuppressedMethods INSTANCE = new SuppressedMethods();

      public static final Method addSuppressedMethod;
      public static final Method getSuppressedMethod;

      static {
         boolean z;
         Method[] methods = Throwable.class.getMethods();
         l_2.d(methods, "throwableMethods");

         Method method = null;
         int i = 0;
            while (true) {
                if (i >= methods.length) {
                   method = null;
                   break;
                }
               method = methods[i];
               if (l_2.a(method.getName(), "addSuppressed")) {
                  Class<?>[] clsArr = method.getParameterTypes();
                  l_2.d(clsArr, "it.parameterTypes");
                  if (l_2.a(f_2.m(clsArr), Throwable.class)){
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
            for (Method method2 : methods) {
               if (l_2.a(method2.getName(), "getSuppressed")) {
                  method = method2;
                  break;
               }
            }
         getSuppressedMethod = method;
      }
   }

	public void addSuppressed(Throwable throwableCause, Throwable throwableException) {
	       try {
	          l_2.e(throwableCause, "cause");
	          l_2.e(throwableException, "exception");
	          Method method = SuppressedMethods.addSuppressedMethod;
	          if (method != null) {
	             method.invoke(throwableCause, throwableException);
	          }
	       } catch (Throwable th2) {
	          throw rethrow(th2);
	       }
	}

	public k7.c_2 createRandom() {
	    return new k7.b_2();
	}

	// Throws the given throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
      throw (T) th;
   }
}

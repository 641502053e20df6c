/*
 * HostRunner: Robolectric, the app's host here, set up as a phone runs the app. android-all holds
 * an older part of org.apache.http (conn.ssl, conn.scheme, params) that the sandbox would take
 * first, and its SSLSocketFactory does not fit httpclient's DefaultHttpClient over https. Those
 * classes come from httpclient instead, as a whole Apache HTTP stack does on the phone. Used by
 * the tests and by the start command.
 */
package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class HostRunner extends RobolectricTestRunner {
  public HostRunner(Class<?> testClass) throws InitializationError {
    super(testClass);
  }

  @Override
  protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
    return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
        .doNotAcquirePackage("org.apache.http").build();
  }
}

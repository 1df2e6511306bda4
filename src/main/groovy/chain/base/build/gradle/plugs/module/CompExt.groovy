/*
 * Holds a component's configuration as three object arrays, plugs, api and impl, plus a log level.
 * It builds a readable string from the three arrays; the log level is left out of that string.
 */
package chain.base.build.gradle.plugs.module

import javax.inject.Inject

import org.gradle.api.logging.LogLevel

class CompExt {

    public Object[] plugs = []

    public Object[] api = []

    public Object[] impl = []

    
    LogLevel logLevel

    CompExt() {
    }

    /**
     * Stores the given arrays directly; because impl is varargs, its values may also be passed as
     * separate trailing arguments.
     */
    @Inject
    CompExt(final Object[] plugs, final Object[] api, final Object... impl) {
        this.plugs = plugs
        this.api = api
        this.impl = impl
    }

    @Override
    String toString() {
        // Gradle's decorated subclasses carry a _Decorated suffix, so CompExt_Decorated prints as
        // CompExt.
        getClass().simpleName.replace('_Decorated', '') +
                '{' + toStringFields() + '}'
    }

    protected StringBuilder toStringFields(final StringBuilder buffer) {
        buffer.append('plugs=').append(Arrays.toString(plugs))
        buffer.append(', api=').append(Arrays.toString(api))
        // Groovy returns the value of this last append, which is the same buffer that was passed
        // in.
        buffer.append(', impl=').append(Arrays.toString(impl))
    }

    protected StringBuilder toStringFields() {
        toStringFields(new StringBuilder())
    }
}

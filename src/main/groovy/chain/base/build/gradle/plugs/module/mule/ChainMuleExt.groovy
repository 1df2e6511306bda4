/*
 * Adds a provided list, empty by default, and an extractRest flag, on by default, to the component
 * settings, and puts both into the inherited field text.
 */
package chain.base.build.gradle.plugs.module.mule

import chain.base.build.gradle.plugs.module.CompExt

class ChainMuleExt extends CompExt {
    public Object[] provided = new Object[0] // default = none
    public boolean extractRest = true

    @Override
    protected StringBuilder toStringFields(StringBuilder buffer) {
        super.toStringFields(buffer)
        buffer.append(', extractRest=').append(extractRest)
        // This append is the last expression, so its result, the same buffer, is what the method
        // returns.
        buffer.append(', provided=').append(Arrays.toString(provided))
    }

    @Override
    protected StringBuilder toStringFields() {
        return toStringFields(new StringBuilder())
    }
}

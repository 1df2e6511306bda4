/*
 * Empty abstract base class; it adds no state or behaviour.
 */
package chain.base.build.gradle.plugs.module

abstract class AbstractModuleExtension {
}

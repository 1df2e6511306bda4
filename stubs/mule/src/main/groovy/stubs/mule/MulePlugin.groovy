/*
 * Stand-in for the Mule Gradle plugin 'com.mulesoft.mule', written from what ChainMulePlugin
 * calls: it applies java, adds the extension 'mule', a Zip task 'mulezip' that packs src/main/app
 * and the compiled classes (under classes/), and 'deployLocally', which copies that zip into
 * ${mule.installPath}/apps.
 */
package stubs.mule

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.tasks.Copy
import org.gradle.api.tasks.bundling.Zip

class MulePlugin implements Plugin<Project> {

    void apply(Project project) {
        project.apply plugin: 'java'
        MuleExtension mule = project.extensions.create('mule', MuleExtension)
        mule.installPath = System.getenv('MULE_HOME') ?: "${project.buildDir}/mule"

        Zip mulezip = project.tasks.create('mulezip', Zip) {
            group = 'mule esb'
            from(project.file('src/main/app'))
            into('classes') {
                from(project.sourceSets.main.output)
            }
        }
        project.tasks.create('deployLocally', Copy) {
            group = 'mule esb'
            from(mulezip)
            into { "${mule.installPath}/apps" }
        }
    }
}

/** the 'mule' extension */
class MuleExtension {
    boolean muleEnterprise = true
    String version
    String installPath
    final MuleComponents components = new MuleComponents()

    void components(Closure closure) {
        closure.resolveStrategy = Closure.DELEGATE_FIRST
        closure.delegate = components
        closure()
    }
}

/** the transports and modules the app is built with */
class MuleComponents {
    List<String> transports = []
    List<String> modules = []
}

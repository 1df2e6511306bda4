/*
 * Gradle plugin for a test-support component: it applies java-library, registers a CompExt
 * extension under compName, and creates the info task. It also adds chain-base-test as a
 * testCompile dependency, using the project's chainVer property as the version. After evaluation
 * it logs the context and module extensions at the module's log level, then hands the filled
 * extension to applyCompExt.
 */
package chain.base.build.gradle.plugs.module.test

import chain.base.build.gradle.plugs.module.ChainModuleConstants
import chain.base.build.gradle.plugs.module.ChainModuleExtension
import chain.base.build.gradle.plugs.module.CompExt
import chain.base.build.gradle.plugs.module.CompInfoTask
import chain.base.build.gradle.plugs.module.CompPluginBase

import org.gradle.api.Project

@SuppressWarnings("GroovyUnusedDeclaration")
class ChainTestPlugin extends CompPluginBase {
    ChainTestPlugin() {
        TAG = '[ChainTestPlugin]'
        compName = 'chainTest'
    }

    @Override
    void apply(Project project) {
        super.applyProject(project)
        project.apply plugin: 'java-library' // for components
        // extension holding the component's settings
        project.extensions.create compName, CompExt
        // default test dependency of the component
        addDep project, 'testCompile', "inc.yukawa.chain.base:chain-base-test:${project.chainVer}"
        project.tasks.create(ChainModuleConstants.INFO_TASK_NAME, CompInfoTask)

        // This is deferred so that the extension values read below are the ones the build script
        // set, not their defaults.
        project.afterEvaluate {
            def context = project.extensions.findByName(ChainModuleConstants.CONTEXT_EXT_NAME)
            final ChainModuleExtension module = project.extensions.getByName(ChainModuleConstants.MODULE_EXT_NAME)
            def LVL = module.logLevel; printAfterEval LVL, context, module
            // compExt - additional parameters for custom usage
            final CompExt compExt = project.extensions.getByName(compName)
            applyCompExt(project, compExt)
        }
    }
}

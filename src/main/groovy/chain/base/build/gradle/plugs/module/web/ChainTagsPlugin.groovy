/*
 * Gradle plugin for a tag component: the constructor adds java-library to the inherited plugin
 * list. Apply sets up the extension and tasks through the base class. After evaluation it logs the
 * module state, adds the core component as compileOnly, then applies the extension settings.
 */
package chain.base.build.gradle.plugs.module.web

import chain.base.build.gradle.plugs.module.ChainModuleConstants
import chain.base.build.gradle.plugs.module.ChainModuleExtension
import chain.base.build.gradle.plugs.module.CompPluginBase

import org.gradle.api.Project

@SuppressWarnings("GroovyUnusedDeclaration")
class ChainTagsPlugin extends CompPluginBase {
    ChainTagsPlugin() {
        TAG = '[ChainTagsPlugin]'
        compName = 'chainTags'
        // Appending keeps any plugins the base class already lists.
        plugs += ['java-library']
    }

    @Override
    void apply(Project project) {
        super.applyProject(project)
        initCompExt(project, true)
        initTasks(project)

        project.afterEvaluate {
            def context = project.extensions.findByName(ChainModuleConstants.CONTEXT_EXT_NAME)
            final ChainModuleExtension module = project.extensions.getByName(ChainModuleConstants.MODULE_EXT_NAME)
            def LVL = module.logLevel; printAfterEval LVL, context, module
            addComp project, 'compileOnly', 'core'
            applyCompExt(project)
        }
    }
}

/*
 * A Gradle task that prints the project's name, group and version, the module and context
 * extensions, and each entry of the default configuration, all between banner lines.
 */
package chain.base.build.gradle.plugs.module

import org.gradle.api.tasks.TaskAction

/**
 * The “comp info” task.
 *
 */
class CompInfoTask extends AbstractInfoTask {

    CompInfoTask() {
        description = 'chain comp info'
    }

    @TaskAction
    def printInfo() {
        // findByName returns null for an extension that isn't registered, so the task prints null
        // instead of failing.
        def context = project.extensions.findByName(ChainModuleConstants.CONTEXT_EXT_NAME)
        def module = project.extensions.findByName(ChainModuleConstants.MODULE_EXT_NAME)
        println('#############################')
        println("project ${project.name}")
        println("group : ${project.group}")
        println("version : ${project.version}")
        println("ext.${ChainModuleConstants.MODULE_EXT_NAME} = ${module}")
        println("ext.${ChainModuleConstants.CONTEXT_EXT_NAME} = ${context}")
        // Iterating the configuration resolves it, so each printed entry is a resolved file.
        project.configurations.default.each { println("default dep ${it}") }
        println('#############################')
    }
}

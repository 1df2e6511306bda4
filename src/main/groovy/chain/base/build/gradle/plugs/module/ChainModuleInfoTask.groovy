/*
 * Prints a diagnostic block for the project, between separator lines: the module extension, the
 * context group, the task inputs, each subproject's group:name:version and each applied plugin.
 */
package chain.base.build.gradle.plugs.module

import org.gradle.api.tasks.TaskAction

class ChainModuleInfoTask extends AbstractInfoTask {

    ChainModuleInfoTask(){
        description = 'chain module info'
    }

    @TaskAction
    def printInfo(){
        def context = project.extensions.findByName(ChainModuleConstants.CONTEXT_EXT_NAME)
        def module = project.extensions.findByName(ChainModuleConstants.MODULE_EXT_NAME)
        println('#############################')
        println("Module ${module}")
        // The context extension may not exist, so the null result of findByName is skipped here.
        if(context){
            println("Context : ${context.group}")
        }
        println("Inputs : ${inputs}")

        project.subprojects.each { println "subproject ${it.group}:${it.name}:${it.version}" }
        project.plugins.each { println "plugin ${it}"}

        println('#############################')
    }
}

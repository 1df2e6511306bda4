/*
 * Gradle plugin that sets up the chain core component of a module. The constructor sets the log
 * tag, the component name, the log level and adds java-library to the plugins list. apply runs the
 * base project setup, extension, tasks and install steps, then after evaluation adds the
 * chain-base-core api dependency before the extension is applied. An optional initChain task
 * creates the core source folders.
 */
package chain.base.build.gradle.plugs.module.core

import chain.base.build.gradle.plugs.module.CompPluginBase

import org.gradle.api.Project
import org.gradle.api.logging.LogLevel

/*
* Plugin for the chain core component
*/
class ChainCorePlugin extends CompPluginBase {

    ChainCorePlugin() {
        super()
        TAG = '[ChainCorePlugin]'
        compName = 'chainCore'
        LVL = LogLevel.INFO
        //java-library provides the 'api' dependencies used below
        plugs += ['java-library']
    }

    /**
     * applies the base project setup, the component extension, the tasks and the install setup,
     * then adds the chain core dependency once the project is evaluated
     * @param project
     */
    void apply(Project project) {
        super.applyProject(project)
        initCompExt(project, true)
        initTasks(project)
        initInstall(project)

        project.afterEvaluate{

            checkEvaluate(project)

            comp = project.extensions.getByName(compName)
            // Runs after evaluation so the project property chainVer is already set. For example,
            // chainVer 1.2 yields example.chain.base:chain-base-core:1.2. It is added before
            // applyCompExt so the applied extension includes it.
            comp.api += ["example.chain.base:chain-base-core:${project.chainVer}"]
            applyCompExt(project, comp)

        }

    }//apply


    /**
     * registers the 'initChain' task after the project evaluation, when an init task is wanted
     * @param project
     * @return the result of the base implementation
     */
    @Override
    protected Object initTasks(Project project){
        def result = super.initTasks(project)
        project.afterEvaluate{
            def initChain
            // Decided after evaluation so that settings from the build script are seen. When it is
            // false, no initChain task exists.
            if (this.addInitTask(project)) {
                initChain= project.task(group: "build setup", "initChain"){
                    doFirst {
                        // create core sources root folder
                        this.initSourceDirs(project, 'core')
                    }
                }
            } else {
                initChain = null
            }

            return initChain
        }

        return result
    }//initTasks

    /**
     * creates the base source dirs and the domain, filter and service package folders of the component
     * @param project The target project
     * @param compName The component name
     */
    @Override
    protected void initSourceDirs(Project project, String compName){
        //write the base dirs
        super.initSourceDirs(project, compName)

        // The compName parameter shadows the field. With module.reg 'pay' and compName 'core',
        // this gives src/main/java/chain/modules/pay/core/domain.
        def pkgFolder = "chain/modules/${this.module.reg}/${compName}"
        initDir(project, "src/main/java/${pkgFolder}/domain")
        initDir(project, "src/main/java/${pkgFolder}/filter")
        initDir(project, "src/main/java/${pkgFolder}/service")

    }//initSourceDirs

}//class ChainCorePlugin

/*
 * Configures a Gradle project as a chain mod component built on the java-library plugin. apply
 * runs the base project setup, creates the compExt and registers tasks and install steps. After
 * evaluation it reads the context and module extensions, adds the chain-base-mod dependency at
 * project.chainVer, applies the comp declarations and adds this module's core to api.
 */
package chain.base.build.gradle.plugs.module.mod

import chain.base.build.gradle.plugs.module.CompPluginBase
import chain.base.build.gradle.plugs.module.ChainModuleConstants

import org.gradle.api.Project

/**
 * chain base-module.mod plugin<br>
 * create compExt chainMod
 *
 */
class ChainModPlugin extends CompPluginBase {

    ChainModPlugin() {
        TAG = '[ChainModPlugin]'
        compName = 'chainMod'
        // Appended with += so the plugins listed by the base class are kept.
        plugs += ['java-library']
    }

    @Override
    void apply(Project project) {
        super.applyProject(project)
        //创建compExt
        initCompExt(project, true)
        //创建组建化必要任务
        initTasks(project)
        initInstall(project)
        // Deferred to afterEvaluate so the build script has already set the extensions and
        // chainVer that this block reads.
        project.afterEvaluate {
            context = project.extensions.findByName(ChainModuleConstants.CONTEXT_EXT_NAME)
            module = project.extensions.getByName(ChainModuleConstants.MODULE_EXT_NAME)

            def LVL = module.logLevel

            printAfterEval(LVL, context, module)

            //检查组件是否可以执行Evaluate
            checkEvaluate(project)

            // Must come before applyCompExt so this dependency is applied together with the other
            // comp declarations.
            comp.impl += ["example.acme.chain.base:chain-base-mod:${project.chainVer}"]
            //把comp的声明设置给compExt与dependencies
            applyCompExt(project, comp)

            //把本模块的 core 注入到 api 依赖
            addComp(project, 'api', 'core')

            logger.info("${TAG} apply compExt ${comp} to ${project.name}")

        }
    }

    @Override
    protected initTasks(Project project) {
        def init = super.initTasks(project)
        project.afterEvaluate {
            // The initChain task is created only when addInitTask returns true, and its
            // directories are made only when the task runs.
            if (addInitTask(project))
                return project.task('initChain', group: 'build setup') {
                    doFirst {
                        initSourceDirs(project, 'mod')
                    }
                }
            return null
        }
        return init
    }

    @Override
    protected void initSourceDirs(Project project, String compName) {
        super.initSourceDirs(project, compName)

        // Adds the META-INF resources directory on top of the directories the base class creates.
        initDir(project, 'src/main/resources/META-INF')
    }
}

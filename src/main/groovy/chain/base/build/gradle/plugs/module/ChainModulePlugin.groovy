/*
 * Sets up a parent project: it registers the module convention and extension if they are missing,
 * creates the info task, and leaves the real work to afterEvaluate so the build script can set
 * comps, the log level and the context name first. After evaluation it goes through the
 * subprojects. Each one whose directory name is in module.comps, or every one when comps is null,
 * receives the parent's own convention and context objects. If the convention maps that name to a
 * plugin class, the subproject also gets a ChainModuleCompExt that wraps the parent module, and
 * then that plugin is applied.
 */
package chain.base.build.gradle.plugs.module

import org.gradle.api.Project
import org.gradle.api.logging.LogLevel

class ChainModulePlugin extends AbstractProjectPlugin {

    ChainModulePlugin(){
        this.TAG = "[ChainModulePlugin]"
    }

    @Override
    void apply(Project project) {
        project.logger.log(LogLevel.INFO, "${TAG} apply project start ${project.name}")

        ChainModuleExtension module = null

        super.applyProject(project)

        // The find-first guards keep a second apply from failing on a duplicate name.
        if(!project.convention.findByName(ChainModuleConstants.MODULE_CONVENTION_NAME)){
            project.convention.create(ChainModuleConstants.MODULE_CONVENTION_NAME, ChainModuleConvention)
            logger.log(LVL, "${TAG} Created convention {}", ChainModuleConstants.MODULE_CONVENTION_NAME)
        }

        if(!project.extensions.findByName(ChainModuleConstants.MODULE_EXT_NAME)){
            logger.log(LogLevel.INFO, "${TAG} Creating ext chainModule in ${project.name}")
            module = project.extensions.create(ChainModuleConstants.MODULE_EXT_NAME, ChainModuleExtension, LVL, project.projectDir.name, project.name, project.group, null)
        }

        if(!project.extensions.findByName(ChainModuleConstants.CONTEXT_EXT_NAME)){
            project.extensions.create(ChainModuleConstants.CONTEXT_EXT_NAME, ChainContextExtension, ChainModuleConstants.CONTEXT_EXT_NAME, "${project.group}".toString())
        }

        project.tasks.create(ChainModuleConstants.INFO_TASK_NAME,ChainModuleInfoTask)

        project.afterEvaluate{
            // Unlike the find checks above, getByName fails the build if the convention or the
            // context extension is absent.
            ChainModuleConvention convention = project.convention.getByName(ChainModuleConstants.MODULE_CONVENTION_NAME)
            def context = project.extensions.getByName(convention.contextName)
            // The extension is looked up again, so one already present before apply is used too.
            module = project.extensions.getByType(ChainModuleExtension)

            // This local shadows the field, so the later logging uses the level set in the script.
            def LVL = module.logLevel

            printAfterEval(LVL,context,module)

            logger.log(LVL, "${TAG} subprojects[${project.subprojects.size()}] - comps:${module?.comps}")

            // The closure runs with each subproject as its delegate, so projectDir and apply refer
            // to that subproject. For example, with comps ['core'], a subproject named web is
            // skipped.
            project.subprojects {
                def compName = projectDir.name
                if(module.comps==null || module.comps.contains(compName)){

                    // The same instances are added, not copies, so each child shares state with
                    // the parent.
                    if(!it.convention.findByName(ChainModuleConstants.MODULE_CONVENTION_NAME)){
                        it.convention.add(ChainModuleConstants.MODULE_CONVENTION_NAME,convention)
                    }

                    if(!it.extensions.findByName(convention.contextName)){
                        it.extensions.add(convention.contextName,context)
                    }

                    def plugClass = convention.findCompPluginClass(compName)
                    if(plugClass){
                        // A child that already has the module extension keeps it, and the plugin
                        // is still applied.
                        if(!it.extensions.findByName(ChainModuleConstants.MODULE_EXT_NAME)){
                            logger.log(LVL, "${TAG} new sub module ref ${compName} ${it.name} -> " + plugClass.getSimpleName())
                            def subExt = new ChainModuleCompExt(module)
                            it.extensions.add(ChainModuleConstants.MODULE_EXT_NAME,subExt)
                        }
                        apply plugin: plugClass
                    }
                }
            }
            logger.log(module.logLevel, "${TAG} -------------------")
        }

    }
}

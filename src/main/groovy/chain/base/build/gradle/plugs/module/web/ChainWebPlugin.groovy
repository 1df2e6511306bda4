/*
 * Sets a Gradle project up to build and publish a WAR. The constructor adds 'war' to the inherited
 * plugin list. apply creates the tagLib and warApps configurations and the tasks, then defers the
 * rest to afterEvaluate. There it reads the module and component extensions, adds the tags
 * dependency, configures the war archive and, when maven-publish is among the plugins, a Maven
 * publication.
 */
package chain.base.build.gradle.plugs.module.web

import chain.base.build.gradle.plugs.module.ChainModuleConstants
import chain.base.build.gradle.plugs.module.ChainModuleExtension
import chain.base.build.gradle.plugs.module.CompExt
import chain.base.build.gradle.plugs.module.CompPluginBase
import org.gradle.api.Project
import org.gradle.api.publish.PublishingExtension
import org.gradle.api.publish.maven.MavenPublication

class ChainWebPlugin extends CompPluginBase {

    ChainWebPlugin() {
        TAG = '[ChainWebPlugin]'
        compName = 'chainWeb'
        plugs += 'war'
    }

    @Override
    void apply(Project project) {
        super.applyProject(project)
        initCompExt(project, true)
        project.configurations.create('tagLib')
        project.configurations.create('warApps')

        initTasks(project)
        // Extensions are read only after the build script has run, so values the script assigns to
        // them are seen rather than their defaults.
        project.afterEvaluate {
            final def context = project.extensions.findByName(ChainModuleConstants.CONTEXT_EXT_NAME)
            final ChainModuleExtension module = project.extensions.findByName(ChainModuleConstants.MODULE_EXT_NAME)
            final def LVL = module.logLevel
            CompExt comp = project.extensions.getByName(compName)

            printAfterEval(LVL, context, module)
            applyCompExt(project, comp)
            addDepends(project, module, comp)
            addWar(project, module, comp)
            addInstall(project, module, comp)
        }
    }

    protected def addDepends(Project project, ChainModuleExtension module, CompExt comp) {
        addComp(project, 'compile', 'tags', module.reg)
    }

    protected def addWar(Project project, ChainModuleExtension module, CompExt comp) {
        project.war {
            includeEmptyDirs = false
            // Dropping timestamps and fixing file order make the archive bytes repeatable between
            // builds; with 'exclude', the first copy of a duplicated path is kept.
            preserveFileTimestamps = false
            reproducibleFileOrder = true
            duplicatesStrategy = 'exclude'
            // Jars resolved from tagLib are packed into the war's library folder.
            classpath(
                    project.configurations.tagLib
            )
        }

        project.artifacts {
            archives project.war
        }
    }

    protected def addInstall(Project project, ChainModuleExtension module, CompExt comp) {
        def install = initInstallTask(project)
        // Without maven-publish, only the install task is set up.
        if (plugs.contains('maven-publish')) {
            PublishingExtension pub = project.extensions.findByType(PublishingExtension)

            pub.publications {
                maven(MavenPublication) {

                    artifact project.tasks.jar
                    pom {
                        packaging = 'war'
                    }

                    from project.components.web

                }
            }
            pub.repositories {
                mavenLocal()
                // Setting the publishTo property adds a second target beside the local Maven
                // repository.
                if (project.hasProperty('publishTo')) {
                    maven {
                        url = project.publishTo
                    }
                }
            }
        }
        // Returns the install task whether or not publishing was configured.
        install
    }
}

/*
 * Configures a REST module that is built as a WAR on top of the shared component plugin base. On
 * apply it creates the swagger and spring configurations, adds baseline JEE, Jackson and SLF4J
 * dependencies, and registers the info task, the init hook and the install hook. The remaining
 * setup runs in afterEvaluate, once the build script has filled in the extensions. There it adds
 * the core component and the gate REST library, attaches Swagger and applies the component
 * extension. The init task creates the 'rest' source directories plus META-INF.
 */
package chain.base.build.gradle.plugs.module.rest

import chain.base.build.gradle.plugs.module.ChainModuleConstants
import chain.base.build.gradle.plugs.module.CompExt
import chain.base.build.gradle.plugs.module.CompInfoTask
import chain.base.build.gradle.plugs.module.CompPluginBase

import org.gradle.api.Project
import org.gradle.api.publish.PublishingExtension
import org.gradle.api.publish.maven.MavenPublication

class ChainRestPlugin extends CompPluginBase {

    ChainRestPlugin() {
        TAG = "[ChainRestPlugin]"
        compName = 'chainRest'
        // Appending 'war' builds a new list, so the base class's plugin list is extended without
        // being changed in place.
        plugs = plugs + ['war']
    }

    @Override
    void apply(Project project) {
        super.applyProject(project)
        context = project.extensions.findByName(ChainModuleConstants.CONTEXT_EXT_NAME)
        module = project.extensions.findByName(ChainModuleConstants.MODULE_EXT_NAME)
        CompExt compExt = initCompExt(project, true)
        logger.log(LVL, "$TAG init compExt $compExt $module")

        project.configurations.create('swagger')
        project.configurations.create('spring')

        project.dependencies {
            compileOnly "javax:javaee-api:${project.jeeVersion}"
            compile "org.codehaus.jackson:jackson-mapper-asl:$project.jacksonVersion"
            compile "org.slf4j:slf4j-api:$project.slf4jVersion"
        }
        project.tasks.create(ChainModuleConstants.INFO_TASK_NAME, CompInfoTask)
        initTasks(project)
        initInstall(project)

        project.afterEvaluate {
            // The extensions are looked up again because the build script sets their values only
            // after apply has returned.
            context = project.extensions.findByName(ChainModuleConstants.CONTEXT_EXT_NAME)
            // getByName throws if the module extension is absent, whereas findByName in apply
            // tolerates it.
            module = project.extensions.getByName(ChainModuleConstants.MODULE_EXT_NAME)
            def LVL = module.logLevel
            checkEvaluate(project)
            printAfterEval(LVL, context, module)
            compExt = project.extensions.getByName(compName)
            addComp(project, 'compile', 'core')
            // The version comes from project.chainVer, and list addition returns a new impl list
            // rather than mutating the old one.
            compExt.impl = compExt.impl + ["inc.yukawa.chain.gate:chain-gate-rest:${project.chainVer}"]
            // A Groovy assert throws and fails the build when the module has no test source set.
            assert project.sourceSets.test
            addSwagger(project)

            logger.log(LVL, "$TAG apply compExt $compExt to $project.name")
            applyCompExt(project, compExt)
            // fall back to the parent's description when none is set and the parent has one
            if (!project.description && project.parent?.description) {
                // For example, a parent described as "Billing" gives "Billing Rest".
                project.description = project.parent.description + ' Rest'
            }
        }
    }

    @Override
    protected initInstall(Project project) {
        def install = super.initInstall(project)
        // The WAR artifact is published only when 'maven-publish' is among the plugins; otherwise
        // the base install setup is returned unchanged.
        if (plugs.contains('maven-publish')) {
            PublishingExtension pub = project.extensions.findByType(PublishingExtension)
            pub.publications {
                maven(MavenPublication) {
                    artifact project.tasks.war
                }
            }
        }
        return install
    }

    protected addSwagger(Project project) {
        project.dependencies {
            // Only the annotations jar is pulled in, without its transitive dependencies.
            swagger group: 'io.swagger', name: 'swagger-annotations', version: "${project.swaggerVersion}", transitive: false
            swagger(group: 'io.swagger', name: 'swagger-jaxrs', version: "${project.swaggerVersion}") {
                exclude group: 'javax.ws.rs', module: 'jsr311-api'
                exclude group: 'javax.validation', module: 'validation-api'
                exclude group: 'com.fasterxml.jackson.core', module: 'jackson-databind'
                exclude group: 'com.fasterxml.jackson.dataformat', module: 'jackson-dataformat-xml'
                exclude group: 'com.fasterxml.jackson.datatype', module: 'jackson-datatype-joda'
                exclude group: 'org.javassist', module: 'javassist'
                exclude group: 'org.reflections', module: 'reflections'
                exclude group: 'org.slf4j', module: 'slf4j-api'
            }
            // The implementation configuration inherits everything resolved into swagger.
            implementation project.configurations.swagger
        }
    }

    @Override
    protected initTasks(Project project) {
        // The task is registered after evaluation so that addInitTask sees the configured project;
        // the returned result is always null.
        project.afterEvaluate {
            if (addInitTask(project)) {
                project.task('initChain', group: 'build setup') {
                    doFirst {
                        initSourceDirs(project, 'rest')
                    }
                }
            }
        }
        return null
    }

    @Override
    protected void initSourceDirs(Project project, String compName) {
        super.initSourceDirs(project, compName)
        // META-INF is created in addition to the directories made by the base method.
        initDir(project, 'src/main/resources/META-INF')
    }


}

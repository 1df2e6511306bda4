/*
 * Gradle plugin for the chainKafka component: it runs the shared base setup for project,
 * extension, install and tasks, and after the build script is evaluated it logs the module state
 * and adds the Kafka ally library as an implementation dependency.
 */
package chain.base.build.gradle.plugs.module.kafka

import chain.base.build.gradle.plugs.module.ChainModuleConstants
import chain.base.build.gradle.plugs.module.ChainModuleExtension
import chain.base.build.gradle.plugs.module.CompPluginBase

import org.gradle.api.Project

class ChainKafkaPlugin extends CompPluginBase<ChainKafkaExt> {
	ChainKafkaPlugin() {
		TAG = '[ChainKafkaPlugin]'
		compName = 'chainKafka'
		
	}
	
	@Override
	void apply(Project project) {
		super.applyProject(project)
		initCompExt(project, true)
		initInstall(project)
		initTasks(project)
		
		
		// Deferred so that project.chaosVer and the module extension's log level hold the values
		// the build script sets.
		project.afterEvaluate {
			def context =
					project.extensions.findByName(ChainModuleConstants.CONTEXT_EXT_NAME)
			// getByName fails the build if the module extension is absent, while the context
			// lookup may yield null.
			ChainModuleExtension module =
					project.extensions.getByName(ChainModuleConstants.MODULE_EXT_NAME)

			def LVL = module.logLevel
			printAfterEval(LVL, context, module )
			
			addDep(project, 'implementation',"inc.chaos.ally:chaos-ally-kafka:${project.chaosVer}")
		}
	}
}

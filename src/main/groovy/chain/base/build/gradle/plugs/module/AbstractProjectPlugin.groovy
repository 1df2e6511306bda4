/*
 * Shared base for project plugins: it keeps a project logger and a log tag, and prints a framed
 * block naming the component, context and module extension after evaluation.
 */
package chain.base.build.gradle.plugs.module

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.logging.LogLevel

abstract class AbstractProjectPlugin implements Plugin<Project> {
	protected TAG = "[AbstractProjectPlugin]"
	protected LVL = LogLevel.INFO
	protected logger

	protected String compName

	/**
	 * Must run before printAfterEval, which uses the logger set here; for a project named app the
	 * tag becomes [MyPlugin:app].
	 */
	void applyProject(final Project project) {
		logger = project.logger

		this.TAG = "[${getClass().getSimpleName()}:${project.name}]"
	}

	protected void printAfterEval(final LogLevel LVL, final context, final ChainModuleExtension modExt) {
		logger.log(LVL, "${TAG} --------------------------------------")
		logger.log(LVL, "${TAG} afterEvaluate ${compName}")
		logger.log(LVL, "${TAG} \t ${context}")
		logger.log(LVL, "${TAG} \t ${modExt}")
		logger.log(LVL, "${TAG} --------------------------------------")
	}

	/**
	 * Falls back to the LVL field, which is untyped, hence the cast.
	 */
	protected void printAfterEval(final context, final ChainModuleExtension modExt) { this.printAfterEval((LogLevel) LVL, context, modExt) }

}

/*
 * Declares the Kafka component's extension type, with nothing added to CompExt.
 */
package chain.base.build.gradle.plugs.module.kafka

import chain.base.build.gradle.plugs.module.CompExt

class ChainKafkaExt extends CompExt {
}

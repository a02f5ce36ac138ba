// Stand-in for the host IDE's virtual file system: a VirtualFile over a java.io.File.
package com.intellij.openapi.vfs

import java.io.File

class VirtualFile(val ioFile: File) {
  val name: String get() = ioFile.name
  val nameWithoutExtension: String get() = ioFile.nameWithoutExtension
  val extension: String? get() = if (name.contains('.')) ioFile.extension else null
  val path: String get() = ioFile.path
  val timeStamp: Long get() = ioFile.lastModified()
  val isValid: Boolean get() = ioFile.exists()
}

// Stand-in for the host IDE's API: a project, and the marker for actions that work while indexing.
package com.intellij.openapi.project

class Project

interface DumbAware

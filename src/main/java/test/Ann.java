/*
 * Annotation type whose single value element holds a Color constant.
 */
package test;

@interface Ann
{
	Color value();
}

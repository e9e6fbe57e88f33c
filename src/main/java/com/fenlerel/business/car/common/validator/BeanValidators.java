/*
 * Runs Bean Validation on an object and throws the violations as an exception, then turns that
 * exception's violations back into readable strings, so the second method reads what the first
 * throws.
 */
package com.fenlerel.business.car.common.validator;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Validator;

/**
 * JSR303 Validator 工具
 */
public class BeanValidators {

    /**
     * 校验对象，有错误时抛出 ConstraintViolationException
     */
    public static void validateWithException(Validator validator, Object object, Class<?>... groups)
            throws ConstraintViolationException {
        // With no groups given, the validator checks the Default group.
        Set<ConstraintViolation<Object>> constraintViolations = validator.validate(object, groups);
        if (!constraintViolations.isEmpty()) {
            throw new ConstraintViolationException(constraintViolations);
        }
    }

    /**
     * One "property + separator + message" entry per violation. The list is mutable.
     */
    public static List<String> extractPropertyAndMessageAsList(ConstraintViolationException e, String separator) {
        List<String> errorMessages = Lists.newArrayList();
        for (ConstraintViolation<?> violation : e.getConstraintViolations()) {
            // For a null department name and separator ": ", this gives "name: 部门名称不能为空".
            errorMessages.add(violation.getPropertyPath() + separator + violation.getMessage());
        }
        // The list is empty when the exception holds no violations.
        return errorMessages;
    }
}
